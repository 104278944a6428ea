# //@JOBNAME JOB (CF),'CF BUILD',CLASS=A,MSGCLASS=X
# //COMPILE  EXEC PROC=CFBATCH,MBR=@RESNAME
# JCL of the batch compile, run by the mainframe stand-in with /bin/sh in the folder of the connection:
# the member @RESNAME must be in the connection folder (RC 00), else the compile fails (RC 08).
echo "CFBATCH COMPILE MEMBER @RESNAME"
FOUND=`find . -name '@RESNAME' -type f | head -1`
if [ -z "$FOUND" ]; then
  echo "MEMBER @RESNAME NOT FOUND"
  exit 8
fi
echo "COMPILED $FOUND"
exit 0
